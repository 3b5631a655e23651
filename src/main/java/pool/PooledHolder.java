package pool;

/**
 * 内存池项的对象占位者接口。通过 get() 得到的对象由调用者自行转换类型。
 */
public interface PooledHolder {
    /**
     * 获得占位者的标识
     *
     * @return 占位者标识
     */
    int getTypeId();
    /**
     * 获得占位者的值类型
     *
     * @return 值类型
     */
    @SuppressWarnings("rawtypes")
    Class getValueType();
    /**
     * 获得占位的对象
     *
     * @return 对象
     */
    Object get();
    /**
     * 回收当前对象
     */
    void recycle();
}
