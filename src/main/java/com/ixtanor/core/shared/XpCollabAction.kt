/*
 * Immutable collaboration command that can only be built through the companion factories. Each
 * factory sets a numeric action code and only the fields that command needs. Unset fields keep
 * their defaults, such as proposalId 0, dayIndex -1, searchIndex -1 and role MemberRole.NONE.
 */
package com.ixtanor.core.shared

/** A collaboration command. */
class XpCollabAction private constructor(
    val action: Int,
    val userId: String? = null,
    val poiId: String? = null,
    val proposalId: Long = 0,
    val dayIndex: Int = -1,
    val role: Int = MemberRole.NONE.code,
    val enabled: Boolean = false,
    val leadMinutes: Int = 0,
    val joinMode: Int = JoinMode.UNKNOWN.code,
    val searchId: String? = null,
    val searchIndex: Int = -1,
    val note: String? = null,
) {
    /**
     * Action codes: signup 1, cancelSignup 2, checkin 3, propose 4, adopt 5, dismiss 6, approve 7,
     * reject 8, changeRole 9, removeMember 10, checkinConfig 11, setJoinMode 12. Each code is used
     * by exactly one factory, so a receiver can switch on action.
     */
    companion object {
        /** Propose adding an item from a search result. */
        fun propose(searchId: String, searchIndex: Int, note: String?) = XpCollabAction(
            action = 4,
            searchId = searchId,
            searchIndex = searchIndex,
            note = note,
        )

        fun adopt(proposalId: Long, dayIndex: Int) = XpCollabAction(action = 5, proposalId = proposalId, dayIndex = dayIndex)
        fun dismiss(proposalId: Long) = XpCollabAction(action = 6, proposalId = proposalId)
        /**
         * The role is stored as its integer code, not as the enum.
         */
        fun approve(userId: String, role: MemberRole) = XpCollabAction(action = 7, userId = userId, role = role.code)
        fun reject(userId: String) = XpCollabAction(action = 8, userId = userId)
        fun changeRole(userId: String, role: MemberRole) = XpCollabAction(action = 9, userId = userId, role = role.code)
        fun removeMember(userId: String) = XpCollabAction(action = 10, userId = userId)
        /**
         * leadTimeMinutes lands in the leadMinutes field.
         */
        fun checkinConfig(enabled: Boolean, leadTimeMinutes: Int) = XpCollabAction(action = 11, enabled = enabled, leadMinutes = leadTimeMinutes)
        fun setJoinMode(mode: JoinMode) = XpCollabAction(action = 12, joinMode = mode.code)
        fun signup(poiId: String) = XpCollabAction(action = 1, poiId = poiId)
        fun cancelSignup(poiId: String) = XpCollabAction(action = 2, poiId = poiId)
        fun checkin(poiId: String) = XpCollabAction(action = 3, poiId = poiId)
    }
}
