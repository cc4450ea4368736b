package com.orange.maichong.pages.columnpage;

import com.orange.maichong.bean.Column;

import java.util.List;

/**
 * Picking the column of a magazine an article goes into; the owner can add one.
 */
public interface ColumnContract {

    interface ColumnView {
        void attachPresenter(Object presenter);

        void showColumns(List<Column> columns);

        // 文章当前所在的栏目
        void setSelectedId(String id);

        void onColumnAdded(Column column);
    }

    interface ColumnPresenter {
        void start();

        void addColumn(String name);

        void saveColumn(String columnId);
    }
}
