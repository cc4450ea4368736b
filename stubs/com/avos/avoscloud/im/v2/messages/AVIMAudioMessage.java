// Stand-in for LeanCloud IM's AVIMAudioMessage (not served): a voice message whose file stays
// where the sender recorded it (see the AVFile stand-in); its duration is read from the file.
package com.avos.avoscloud.im.v2.messages;

import android.media.MediaMetadataRetriever;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.io.IOException;

public class AVIMAudioMessage extends AVIMTypedMessage {

    private final AVFile file;

    public AVIMAudioMessage(AVFile file) {
        this.file = file;
    }

    public String getFileUrl() {
        return file.getUrl();
    }

    /** Seconds; 0 when the file tells no duration. */
    public double getDuration() {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getUrl());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis == null ? 0 : Long.parseLong(millis) / 1000.0;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignore) {
            }
        }
    }
}
