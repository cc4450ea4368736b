package com.orange.maichong.settings;

import android.content.Context;

import db.DraftDao;

/**
 * The drafts kept on the device (DraftApi as JSON, with their update time), one store with the old
 * screens' DraftDao: what the editors save and the draft list shows and syncs with the server.
 */
public class DraftCache extends DraftDao {

    public DraftCache(Context context) {
        super(context);
    }
}
