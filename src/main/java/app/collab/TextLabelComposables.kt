/*
 * Top-level composable lambdas, each showing one localized label, so the same instance can be
 * passed wherever a label slot is needed. All but MoreActionsLabel render a string resource as
 * Text.
 */
package app.collab

import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import app.ui.support.getMoreVertIcon

internal val CreateInvitePosterLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.collab_create_poster_action),
    )
}

/**
 * Shows only an icon, so the contentDescription string is what screen readers announce.
 */
internal val MoreActionsLabel: @Composable () -> Unit = {
    Icon(
        imageVector = getMoreVertIcon(),
        contentDescription = stringResource(R.string.collab_more_actions),
    )
}

internal val WithdrawMyApplicationLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.collab_withdraw_my_application),
    )
}

internal val WithdrawAssociationLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.collab_withdraw_association),
    )
}

/**
 * CollaboratorLabel, AdminLabel and OwnerLabel name the three member roles.
 */
internal val CollaboratorLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.collab_role_collaborator),
    )
}

internal val AdminLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.collab_role_admin),
    )
}

internal val OwnerLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.collab_role_owner),
    )
}

internal val CreateInviteLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.collab_create_invite),
    )
}

/**
 * Reuses the string from the home resources rather than a collaboration one.
 */
internal val SettingsLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.home_settings),
    )
}

/**
 * Uses the logout confirmation string from the auth resources.
 */
internal val LogoutLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.auth_logout_confirm_action),
    )
}

/**
 * Uses the shared common cancel string.
 */
internal val CancelLabel: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.common_cancel),
    )
}
