// Stand-in for LeanCloud's FindCallback (com.avos.avoscloud, not served): the answer of
// AVQuery.findInBackground.
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {

    public abstract void done(List<T> list, AVException e);
}
