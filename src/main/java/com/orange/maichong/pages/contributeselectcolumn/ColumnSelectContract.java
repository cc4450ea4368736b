package com.orange.maichong.pages.contributeselectcolumn;

import com.orange.maichong.bean.Column;

import java.util.List;

/**
 * Accepting a submission into one of the magazine's columns; the owner may add a column here.
 */
public interface ColumnSelectContract {

    interface View2 {
        void setPresenter(Object presenter);

        void setColumns(List<Column> columns);

        void setSelectedId(String id);

        void onColumnAdded(Column column);
    }

    interface Presenter {
        void loadColumns();

        void createColumn(String name);

        /**
         * Accepts the submission into the column and closes the screen with result 424.
         */
        void submitColumn(String columnId);
    }
}
