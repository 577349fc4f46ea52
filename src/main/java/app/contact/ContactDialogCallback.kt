/*
 * Only kind 1 with a non-empty String number writes smsPhone, and that replaces any number set
 * before.
 */
package app.contact

import app.home.SetupViewModel

/**
 * The contact the picker returned ("ShowContactDialog"): name and phone number. Kind 1: the setup
 * wizard's SMS phone takes the number; nothing changes when none was picked.
 */
class ContactDialogCallback(val viewModel: SetupViewModel, val kind: Int) : (Any?, Any?) -> Unit {
    override fun invoke(name: Any?, number: Any?) {
        if (kind == 1 && number is String && number != "") {
            viewModel.smsPhone.value = number
        }
    }
}
