/*
 * Binds a screen of fourteen mapped views to a SettlementViewModel by observing four LiveData
 * fields: hasError, contract, contractUpdate and errorMessage. A change in any of them sets a
 * dirty bit, and the next executeBindings consumes those bits to recompute texts, visibilities and
 * enabled states. Within that pass, bits derived from current values decide which later blocks
 * run, so its blocks must stay in order. Six button listeners route taps back into onClick by id.
 * Each case there reads the view model and either launches coroutine work in its viewModelScope or
 * sends a dialog request through the Analytics extension at the bottom. The dirty word is shared
 * with onFieldChange and invalidateAll, and is only touched while holding the binding's monitor.
 */
package app.ui.binding

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.databinding.ViewDataBinding
import androidx.databinding.adapters.TextViewBindingAdapter
import androidx.lifecycle.viewModelScope
import app.action.AppHolder
import app.analytics.AnalyticsLogger
import app.network.Analytics
import app.purchase.alertOnFailure
import app.purchase.PurchaseRestore
import app.purchase.SettlementLookup
import app.purchase.SettlementViewModel
import app.ui.callback.ClickHandler
import app.ui.callback.ClickListener
import jp.taltevia.peacelite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The 4 given to the base class is the number of observed local fields, matching ids 0 to 3 used
 * by updateLiveDataRegistration and onFieldChange.
 */
class ArticleDetailBinding private constructor(
        view: View,
        bindings: Array<Any?>
) : ViewDataBinding(null, view, 4), ClickHandler {

    // Dirty bits: 0x1-0x8 are the observed LiveData fields, 0x20 forces the first full bind;
    // higher bits are set during executeBindings to pick branches.
    var dirtyFlags: Long = -1L

    /**
     * Each view comes from the array mapBindings fills by index; index 0 is the root FrameLayout
     * and indices 1 to 13 are these fields, so renumbering views in the layout must be mirrored
     * here.
     */
    val backButton: Button = bindings[13] as Button
    val container: LinearLayout = bindings[1] as LinearLayout
    val acceptButton: Button = bindings[10] as Button
    val terms0Button: Button = bindings[11] as Button
    val terms1Button: Button = bindings[12] as Button
    val offerLayout: LinearLayout = bindings[2] as LinearLayout
    val titleText: TextView = bindings[3] as TextView
    val subtitleText: TextView = bindings[4] as TextView
    val offerText: TextView = bindings[5] as TextView
    val termsLayout: LinearLayout = bindings[6] as LinearLayout
    val termsText: TextView = bindings[7] as TextView
    val nextButton: Button = bindings[8] as Button
    val settlementButton: Button = bindings[9] as Button

    /**
     * Each listener carries this binding and an id that selects an onClick branch: 1 restore, 2
     * settlement lookup, 3 busy-guarded alert, 4 and 5 terms dialogs, 6 back.
     */
    val terms0Listener = ClickListener(this, 4)
    val settlementListener = ClickListener(this, 2)
    val terms1Listener = ClickListener(this, 5)
    val busyListener = ClickListener(this, 3)
    val loadListener = ClickListener(this, 1)
    val backListener = ClickListener(this, 6)

    /**
     * Assigning this marks nothing dirty; the new model is read only on the next executeBindings
     * pass, for example after invalidateAll.
     */
    var viewModel: SettlementViewModel? = null

    /**
     * Maps 14 views from the inflated root, one slot per index used by the fields above.
     */
    constructor(view: View) : this(view, ViewDataBinding.mapBindings(null, view, 14, null, null))

    /**
     * Clears the lookup tags that mapBindings relied on and links the root to this binding. It
     * then leaves only bit 0x20 set, so the first pass runs every block, including the one-time
     * listener wiring.
     */
    init {
        (bindings[0] as FrameLayout).tag = null
        container.tag = null
        acceptButton.tag = null
        terms0Button.tag = null
        terms1Button.tag = null
        backButton.tag = null
        offerLayout.tag = null
        titleText.tag = null
        subtitleText.tag = null
        offerText.tag = null
        termsLayout.tag = null
        termsText.tag = null
        nextButton.tag = null
        settlementButton.tag = null
        setRootTag(view)
        synchronized(this) { dirtyFlags = 32L }
        requestRebind()
    }

    override fun executeBindings() {
        var flags: Long
        // Reading and clearing the dirty word in one locked step means changes arriving mid-pass
        // set fresh bits and cause another pass instead of being lost.
        synchronized(this) { flags = dirtyFlags; dirtyFlags = 0L }

        val vm = viewModel

        var offerTagText: String? = null
        var title: String? = null
        var offerLabel: String? = null
        var updateVisible = false
        var isEnabled = false
        var errorMsgVal: String? = null

        // Mask 0x32 covers contract (0x2), 0x35 covers hasError (0x1) and contractUpdate (0x4),
        // and 0x38 covers errorMessage (0x8); 0x20 falls in all three, so a full bind reads every
        // field.
        if ((flags and 0x3FL) != 0L) {
            if ((flags and 0x32L) != 0L) {
                val contractData = vm?.contract
                // Registering again subscribes to whichever LiveData instance the model now holds,
                // so bit 0x2 tracks the current object.
                updateLiveDataRegistration(1, contractData)
                val response = contractData?.value
                offerTagText = response?.description
                title = response?.title
                val firstOffer = response?.subscriptionOfferDetails?.firstOrNull()
                val firstTag = firstOffer?.pricingPhases?.pricingPhaseList?.firstOrNull()
                // The price comes only from the first pricing phase of the first offer; with no
                // offer the format argument is null.
                offerLabel = offerText.resources.getString(R.string.offer_label, firstTag?.formattedPrice)
            }
            if ((flags and 0x35L) != 0L) {
                val contractUpdate = vm?.contractUpdate
                updateLiveDataRegistration(2, contractUpdate)
                // safeUnbox turns a null Boolean into false, so an unset value counts as not
                // found.
                val isFound = ViewDataBinding.safeUnbox(contractUpdate?.value)
                // The bits 0x800 or 0x400, then 0x2200 or 0x1100, then 0x80 or 0x40 tell the next
                // block which hasError-derived values to compute; they live only in the local
                // flags, never in dirtyFlags.
                if (isFound) {
                    flags = flags or 0x800L
                } else {
                    flags = flags or 0x400L
                }
                updateVisible = isFound
                isEnabled = !isFound
                if ((flags and 0x35L) != 0L) {
                    flags = flags or (if (updateVisible) 0x2200L else 0x1100L)
                }
                if ((flags and 0x35L) != 0L) {
                    flags = flags or (if (isEnabled) 0x80L else 0x40L)
                }
            }
            if ((flags and 0x38L) != 0L) {
                val errorMsg = vm?.errorMessage
                updateLiveDataRegistration(3, errorMsg)
                errorMsgVal = errorMsg?.value
            }
        }

        var offerShown = false
        var buttonsEnabled = false
        var termsShown = false
        // hasError is read only when a branch bit needs it: 0x2000 or 0x80 for offerShown, 0x800
        // for buttonsEnabled and 0x200 for termsShown.
        if ((flags and 0x2A80L) != 0L) {
            val hasError = vm?.hasError
            updateLiveDataRegistration(0, hasError)
            val hasErrorValue = ViewDataBinding.safeUnbox(hasError?.value)
            if ((flags and 0x2080L) != 0L) {
                offerShown = !hasErrorValue
            }
            if ((flags and 0x800L) != 0L) {
                buttonsEnabled = !hasErrorValue
            }
            if ((flags and 0x200L) != 0L) {
                termsShown = hasErrorValue
            }
        }

        var containerVisibility = 0
        var offerLayoutVisible = 0
        var termsLayoutVisible = 0
        var nextButtonEnabled = false
        // With contractUpdate false, the container shows only when hasError is false, while offer
        // and terms stay hidden and both buttons stay disabled. With contractUpdate true the
        // container hides; hasError false then gives container 8, offer 0, terms 8 with buttons
        // enabled, and hasError true shows only the terms.
        if ((flags and 0x35L) != 0L) {
            val containerShown = if (isEnabled) offerShown else false
            if (!updateVisible) {
                termsShown = false
            }
            if (!updateVisible) {
                buttonsEnabled = false
            }
            if (!updateVisible) {
                offerShown = false
            }
            flags = flags or (if (containerShown) 0x20000L else 0x10000L)
            if ((flags and 0x35L) != 0L) {
                flags = flags or (if (termsShown) 0x80000L else 0x40000L)
            }
            if ((flags and 0x35L) != 0L) {
                flags = flags or (if (offerShown) 0x8000L else 0x4000L)
            }
            // 0 and 8 are View.VISIBLE and View.GONE.
            containerVisibility = if (containerShown) 0 else 8
            termsLayoutVisible = if (termsShown) 0 else 8
            offerLayoutVisible = if (offerShown) 0 else 8
            nextButtonEnabled = buttonsEnabled
        }

        if ((flags and 0x35L) != 0L) {
            // acceptButton and nextButton always receive the same enabled state.
            container.visibility = containerVisibility
            acceptButton.isEnabled = nextButtonEnabled
            offerLayout.visibility = offerLayoutVisible
            termsLayout.visibility = termsLayoutVisible
            nextButton.setEnabled(nextButtonEnabled)
        }

        // Listeners are attached only on a full bind, not on field changes.
        if ((flags and 0x20L) != 0L) {
            acceptButton.setOnClickListener(busyListener)
            terms0Button.setOnClickListener(terms0Listener)
            terms1Button.setOnClickListener(terms1Listener)
            backButton.setOnClickListener(backListener)
            nextButton.setOnClickListener(loadListener)
            settlementButton.setOnClickListener(settlementListener)
        }

        // Title, subtitle and offer label update together on a contract change or a full bind; a
        // null contract value writes nulls into all three.
        if ((flags and 0x32L) != 0L) {
            TextViewBindingAdapter.setText(titleText, title)
            TextViewBindingAdapter.setText(subtitleText, offerTagText)
            TextViewBindingAdapter.setText(offerText, offerLabel)
        }

        if ((0x38L and flags) != 0L) {
            TextViewBindingAdapter.setText(termsText, errorMsgVal)
        }
    }

    /**
     * True while any bit is set, including a pending full bind.
     */
    override fun hasPendingBindings(): Boolean {
        synchronized(this) {
            return dirtyFlags != 0L
        }
    }

    /**
     * Restores the same state as construction; the full-bind bit alone makes every block run.
     */
    override fun invalidateAll() {
        synchronized(this) { dirtyFlags = 32L }
        requestRebind()
    }

    /**
     * No variable ids are accepted here; viewModel is assigned through its property instead.
     */
    override fun setVariable(variableId: Int, value: Any?): Boolean {
        return false
    }

    /**
     * localFieldId is the index passed to updateLiveDataRegistration, and fieldId 0 means the
     * whole value changed. That sets bit 1 shl localFieldId and returns true so the base class
     * schedules a rebind; any other combination is ignored.
     */
    override fun onFieldChange(localFieldId: Int, obj: Any?, fieldId: Int): Boolean {
        return when (localFieldId) {
            0 -> {
                if (fieldId == 0) {
                    synchronized(this) { dirtyFlags = dirtyFlags or 0x1L }
                    return true
                }
                return false
            }
            1 -> if (fieldId == 0) {
                synchronized(this) { dirtyFlags = dirtyFlags or 0x2L }
                return true
            } else false
            2 -> if (fieldId == 0) {
                synchronized(this) { dirtyFlags = dirtyFlags or 0x4L }
                return true
            } else false
            3 -> if (fieldId == 0) {
                synchronized(this) { dirtyFlags = dirtyFlags or 0x8L }
                return true
            } else false
            else -> false
        }
    }

    override fun onClick(handlerId: Int) {
        when (handlerId) {
            1 -> {
                val vm = viewModel ?: return
                val context = AppHolder.app
                // When no serial key is set, the first value of extras is taken; extras must be
                // non-null and non-empty, or this throws before the restore starts.
                if (vm.serialKey == null) {
                    val firstExtra = vm.extras!!.values.first()
                    vm.serialKey = firstExtra
                }
                // Runs on Main inside viewModelScope, so the restore is cancelled when the view
                // model is cleared.
                vm.viewModelScope.launch(Dispatchers.Main) { PurchaseRestore(vm, context).restore() }
            }
            2 -> {
                val vm = viewModel ?: return
                val contractData = vm.contract
                // A loaded contract with at least one offer is required before the event is logged
                // and the lookup starts; otherwise the tap does nothing.
                if (contractData.value == null) return
                val firstOffer = contractData.value!!.subscriptionOfferDetails?.firstOrNull() ?: return
                AnalyticsLogger.logEvent("psl-settlement-shokai1", null)
                val context = AppHolder.app
                val offerTags = firstOffer.offerTags
                Log.d("test", offerTags.joinToString(", "))
                vm.viewModelScope.launch(Dispatchers.Main) { with(SettlementLookup(vm, context)) { lookup() } }
            }
            3 -> {
                val vm = viewModel ?: return
                val isBusyData = vm.isBusy
                // isBusy stops repeated taps: while it is true a tap returns early, and the first
                // tap sets it before launching the alert.
                if (isBusyData.value == true) return
                vm.isBusy.value = true
                vm.viewModelScope.launch(Dispatchers.Main) { alertOnFailure(vm) }
            }
            4 -> {
                val vm = viewModel ?: return
                val article = vm.article ?: return
                // The dialog appears only for a non-null, non-empty Description0; its title is a
                // string resource looked up by numeric id.
                val desc0 = article.Description0 ?: return
                if (desc0 == "") return
                val title = AppHolder.app.getResources().getString(2131886166)
                Analytics.source.showDialog(vm, "ShowTermsDialog", title, desc0)
            }
            5 -> {
                val vm = viewModel ?: return
                val article = vm.article ?: return
                // Same rules as case 4, using Description1 and a different title resource.
                val desc1 = article.Description1 ?: return
                if (desc1 == "") return
                val title = AppHolder.app.getResources().getString(2131886154)
                Analytics.source.showDialog(vm, "ShowTermsDialog", title, desc1)
            }
            6 -> {
                val vm = viewModel ?: return
                // Back sends the BackPage message with one null payload; the second takes its
                // default null.
                Analytics.source.showDialog(vm, "BackPage", null)
            }
        }
    }
}

/** The router call in the form this binding writes it, on app.network.Analytics. */
private val Analytics.source: Analytics get() = this
/**
 * Passes sender, message and both payloads straight to dispatch on the receiver, which source
 * returns unchanged.
 */
private fun Analytics.showDialog(sender: Any, message: String, a: Any?, b: Any? = null) = dispatch(sender, message, a, b)
