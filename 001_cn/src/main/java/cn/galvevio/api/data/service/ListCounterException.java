/*
 * A checked exception that carries no message, cause or extra state.
 */
package cn.galvevio.api.data.service;

public class ListCounterException extends Exception {
    private static final long serialVersionUID = 2964564111636593240L;
    
    public ListCounterException() {
        super();
    }
}
