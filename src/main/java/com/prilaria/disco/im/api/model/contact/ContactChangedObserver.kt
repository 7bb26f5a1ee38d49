package com.prilaria.disco.im.api.model.contact

interface ContactChangedObserver {
    fun onAddedOrUpdatedFriends(accounts: List<String>)
    fun onDeletedFriends(accounts: List<String>)
    fun onAddUserToBlackList(account: List<String>)
    fun onRemoveUserFromBlackList(account: List<String>)
}
