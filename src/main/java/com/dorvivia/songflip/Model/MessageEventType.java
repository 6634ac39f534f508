/*
 * Lists the kinds of MessageEvent: refreshes of playlists, search and related tracks, player
 * control changes, account pick save and restore, loading screen updates and ad setup.
 */
package com.dorvivia.songflip.Model;

public enum MessageEventType {
    RefreshPlaylist,
    RefreshSearch,
    RefreshRelated,
    RefreshMainActivity,
    PlayerBack,
    PlayerRefreshPlaylist,
    RelatedQueryStarted,
    RelatedQueryDone,
    RelatedTracksUpdate,
    PlayerControlsHide,
    PlayerControlsShow,
    PlayerControlsRefresh,
    FBConfigRefresh,
    PickAccountsSave,
    PickAccountsRestore,
    UpdateLoadingScreen,
    AdmobInit
}
