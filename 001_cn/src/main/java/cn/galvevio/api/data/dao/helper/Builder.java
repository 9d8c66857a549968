package cn.galvevio.api.data.dao.helper;

/**
 * 生成器接口，以此接口为契约，所有的静态内部{@code Builder}类都应该实现此接口.
 * 并为其{@link #build()}方法指定泛型参数为具体<b>生成器</b>所在的类名
 * <p>
 * 例如在类{@code T}中定义一个内部静态内部类{@code Builder}，则请以如下方式命名：<br>
 * <pre>
 * {@code
 *         public class T {
 *             public static class Builder implements Builder<T> {
 *                 ...
 *             }
 *         }
 * }
 * </pre>
 * </p>
 * 
 * 
 * @param <T> { 具体<b>生成器</b>所在的类名 }
 */
public interface Builder<T> {
    
    /**
     * 根据<b>生成器</b>{@code Builder}所在的类创建其实例并返回
     * @return <b>生成器</b>{@code Builder}所在的类的新实例
     */
    T build();
    
}
