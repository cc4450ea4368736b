// Stand-in for JPush's TagAliasCallback (cn.jpush.android.api, not served). Every caller passes
// null, and no push service answers here.
package cn.jpush.android.api;

public interface TagAliasCallback {
}
