/*
 * Carries options that change how comment content is returned; for now it holds a single
 * serializable flag with a plain getter and setter.
 */
package com.weibo.api.common.comment.module;

import java.io.Serializable;

/**
 * 此parameter封装部分参数用于返回评论内容时的特殊处理
 */
public class CommentContentParameter implements Serializable {

    /**
     * 序列化id
     */
    private static final long serialVersionUID = 5265077621553148564L;
    
    /**
     * Defaults to false, so isReturnDeleted reports false until a caller sets it.
     */
    private boolean returnDeleted = false;

    
    public boolean isReturnDeleted() {
        return returnDeleted;
    }

    public void setReturnDeleted(boolean returnDeleted) {
        this.returnDeleted = returnDeleted;
    }

    

}
