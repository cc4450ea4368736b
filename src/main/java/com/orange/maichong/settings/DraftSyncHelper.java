package com.orange.maichong.settings;

import android.content.Context;

import db.DraftApiDao;

/**
 * Unsaved edits of published articles kept on the device (ArticleApi as JSON by uniqueDraft and
 * user), one store with the old screens' DraftApiDao. The draft sync drops an entry once the
 * server reports its draft published or deleted.
 */
public class DraftSyncHelper extends DraftApiDao {

    public DraftSyncHelper(Context context) {
        super(context);
    }
}
