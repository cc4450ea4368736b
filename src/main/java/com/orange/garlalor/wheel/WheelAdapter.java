package com.orange.garlalor.wheel;

/**
 * Text-only adapter: items are Strings, getItem may return null outside the range, and
 * getMaximumLength may return -1.
 */
public interface WheelAdapter {

    /**
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     * 按索引获取滚轮项目
     * @param index 项目的索引
     * @return 包含轮子项文本的字符串，如果索引超出范围，则返回null
     */
    public String getItem(int index);

    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * 获取最大项目长度。它被用来确定滚轮宽度。
     * 如果返回-1，则会使用默认的滚轮宽度。
     * @return the maximum length of wheel item
     */
    public int getMaximumLength();
}
