/*
 * Turns a response body string into a filtered string, guided by a ResponseInfo.
 */
package cn.galvevio.api.idsmapping;

public interface ResponseFilter {
    public String doFilter(String entity, ResponseInfo responseInfo);
}
