/*
 * Plain holder that pairs a user id with an integer rank, with public fields and no behavior.
 */
package cn.galvevio.api.data.model;

public class UserRank {

    public long uid;
    public int rank;

}
