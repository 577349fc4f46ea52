/*
 * Maps this module's layouts to their data binding classes. Each layout has three keys that must
 * stay in step: its resource id, an index from 1 to 34 in INTERNAL_LAYOUT_ID_LOOKUP, and its root
 * tag "layout/<name>_0" in LAYOUT_ID_BY_TAG. getDataBinder turns a layout id into an index, checks
 * the view's tag and constructs the matching binding. getLayoutId goes the other way, from a tag
 * to a layout id. collectDependencies adds the base adapters mapper so that its layouts can be
 * served as well.
 */
package jp.taltevia.peacelite;

import util.StringUtils;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;

import app.ui.binding.AccountFormBinding;
import app.ui.binding.AnswerItemBinding;
import app.ui.binding.ArticleDetailBinding;
import app.ui.binding.ArticleViewHolder;
import app.ui.binding.BackButtonBinding;
import app.ui.binding.CallConfigBinding;
import app.ui.binding.ConfirmDialogBinding;
import app.ui.binding.ConfirmPageBinding;
import app.ui.binding.ContactSettingBinding;
import app.ui.binding.DialogBinding;
import app.ui.binding.DialogButtonsBinding;
import app.ui.binding.EditorBinding;
import app.ui.binding.MapButtonBinding;
import app.ui.binding.MessageViewHolder;
import app.ui.binding.NavButtonsBinding;
import app.ui.binding.NotifyViewHolder;
import app.ui.binding.PageViewHolder;
import app.ui.binding.PickerPageBinding;
import app.ui.binding.QuizAnswerBinding;
import app.ui.binding.RecyclerRefreshBinding;
import app.ui.binding.RefreshListBinding;
import app.ui.binding.RefreshRecyclerBinding;
import app.ui.binding.RingtoneSettingsBinding;
import app.ui.binding.RingtoneSettingsBinding2;
import app.ui.binding.SettingSmsFragmentBinding;
import app.ui.binding.ShowPageBinding;
import app.ui.binding.StatusPanelBinding;
import app.ui.binding.TextActionBinding;
import app.ui.binding.TermsPageBinding;
import app.ui.binding.TimePickerBinding;
import app.ui.binding.TimerRowBinding;
import app.ui.binding.TimestampBinding;
import app.ui.binding.TitleButtonsBinding;
import app.ui.binding.UrgentViewHolder;

import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

/**
 * Adding a layout takes a new lookup entry, a new names and ids pair, and a new switch case, with
 * the same index in the lookup and the case.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
   // Maps layout resource ids to the internal indices used in getDataBinder.
   public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(34);

   static {
      // Indices start at 1 because SparseIntArray.get returns 0 for a missing key, and
      // getDataBinder treats any value not above 0 as unknown.
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427378, 1);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427379, 2);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427380, 3);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427381, 4);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427382, 5);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427383, 6);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427384, 7);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427385, 8);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427386, 9);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427387, 10);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427388, 11);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427389, 12);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427390, 13);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427391, 14);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427392, 15);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427393, 16);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427394, 17);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427395, 18);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427396, 19);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427397, 20);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427398, 21);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427399, 22);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427400, 23);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427401, 24);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427402, 25);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427403, 26);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427404, 27);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427405, 28);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427406, 29);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427407, 30);
      // The keys jump by three here, so the two ids between 2131427407 and 2131427410 have no
      // entry, and getDataBinder returns null for them.
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427410, 31);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427411, 32);
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427412, 33);
      // This makes 34 entries, matching both the capacity given to the SparseIntArray and the 34
      // cases in getDataBinder.
      INTERNAL_LAYOUT_ID_LOOKUP.put(2131427413, 34);
   }

   // Maps each root tag to its layout resource id, for getLayoutId.
   private static final HashMap<String, Integer> LAYOUT_ID_BY_TAG = new HashMap<>(34);

   static {
      // names and ids are parallel arrays: entry i of one belongs to entry i of the other, so
      // inserting into only one array shifts every later tag onto the wrong layout.
      String[] names = {"fragment_about", "fragment_account_delete", "fragment_billing", "fragment_check",
            "fragment_check_config", "fragment_config", "fragment_contract", "fragment_gps", "fragment_home",
            "fragment_login", "fragment_map", "fragment_message", "fragment_message_detail", "fragment_notify",
            "fragment_quize", "fragment_quize_info", "fragment_quize_point", "fragment_quize_rank",
            "fragment_quize_result", "fragment_setting", "fragment_setting_contact", "fragment_setting_mail",
            "fragment_setting_sms", "fragment_setup", "fragment_term_dialog", "fragment_terms", "fragment_thanks",
            "fragment_time", "fragment_tutorial", "fragment_urgent", "item_message", "item_notify", "item_quize",
            "item_urgent"};
      // getLayoutId returns these constants, while getDataBinder recognises only the literal ids
      // in INTERNAL_LAYOUT_ID_LOOKUP, so both sets must name the same layouts for a tag to lead
      // back to its binding.
      int[] ids = {R.layout.fragment_about, R.layout.fragment_account_delete, R.layout.fragment_billing,
            R.layout.fragment_check, R.layout.fragment_check_config, R.layout.fragment_config,
            R.layout.fragment_contract, R.layout.fragment_gps, R.layout.fragment_home, R.layout.fragment_login,
            R.layout.fragment_map, R.layout.fragment_message, R.layout.fragment_message_detail,
            R.layout.fragment_notify, R.layout.fragment_quize, R.layout.fragment_quize_info,
            R.layout.fragment_quize_point, R.layout.fragment_quize_rank, R.layout.fragment_quize_result,
            R.layout.fragment_setting, R.layout.fragment_setting_contact, R.layout.fragment_setting_mail,
            R.layout.fragment_setting_sms, R.layout.fragment_setup, R.layout.fragment_term_dialog,
            R.layout.fragment_terms, R.layout.fragment_thanks, R.layout.fragment_time, R.layout.fragment_tutorial,
            R.layout.fragment_urgent, R.layout.item_message, R.layout.item_notify, R.layout.item_quize,
            R.layout.item_urgent};
      // Each pass builds one root tag; for example, names[0] "fragment_about" becomes
      // "layout/fragment_about_0", mapped to R.layout.fragment_about. The loop bound is
      // names.length, so a shorter ids array makes class initialization fail with
      // ArrayIndexOutOfBoundsException.
      for (int i = 0; i < names.length; i++) {
         LAYOUT_ID_BY_TAG.put("layout/" + names[i] + "_0", ids[i]);
      }
   }

   @Override
   public final List<DataBinderMapper> collectDependencies() {
      // Returns one dependency, the mapper of the data binding library's base adapters, so that
      // mapper can be consulted alongside this one.
      ArrayList<DataBinderMapper> list = new ArrayList<>(1);
      list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return list;
   }

   @Override
   public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
      // A layout id from outside this table yields 0 and goes straight to the null return; a known
      // id gives its case index, for example 2131427378 gives 1.
      int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
      if (localizedLayoutId > 0) {
         Object tag = view.getTag();
         // Every known layout requires a tag, so an untagged view throws here before any case
         // runs; an unknown layout id with an untagged view still returns null.
         if (tag == null) {
            throw new RuntimeException("view must have a tag");
         }

         // Each case accepts only the exact root tag of its own layout and constructs that
         // layout's binding from the view. Any other tag, even one belonging to another layout in
         // the table, throws IllegalArgumentException with a message built by StringUtils.concat
         // from the tag and fixed text.
         switch(localizedLayoutId) {
         // Traced: layoutId 2131427378 maps to 1, the tag "layout/fragment_about_0" matches, and
         // an ArticleViewHolder wraps the view; the tag "layout/fragment_billing_0" would throw
         // here instead.
         case 1:
            // equals is called on the literal, so a tag that is not a String, or one that differs
            // only in case, is rejected by the throw below.
            if (("layout/fragment_about_0").equals(tag)) {
               return new ArticleViewHolder(view);
            }

            // The received tag is placed in the message, so the mismatched layout shows in the
            // exception itself.
            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_about is invalid. Received: "));
         // Binding class names do not follow layout names, so fragment_account_delete is bound by
         // PageViewHolder; look in this switch, not at class names, to find a layout's binding.
         case 2:
            if (("layout/fragment_account_delete_0").equals(tag)) {
               return new PageViewHolder(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_account_delete is invalid. Received: "));
         case 3:
            if (("layout/fragment_billing_0").equals(tag)) {
               return new ArticleDetailBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_billing is invalid. Received: "));
         case 4:
            if (("layout/fragment_check_0").equals(tag)) {
               return new TimestampBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_check is invalid. Received: "));
         case 5:
            if (("layout/fragment_check_config_0").equals(tag)) {
               return new CallConfigBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_check_config is invalid. Received: "));
         case 6:
            if (("layout/fragment_config_0").equals(tag)) {
               return new NavButtonsBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_config is invalid. Received: "));
         case 7:
            if (("layout/fragment_contract_0").equals(tag)) {
               return new TitleButtonsBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_contract is invalid. Received: "));
         case 8:
            if (("layout/fragment_gps_0").equals(tag)) {
               return new DialogButtonsBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_gps is invalid. Received: "));
         case 9:
            if (("layout/fragment_home_0").equals(tag)) {
               return new TimerRowBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_home is invalid. Received: "));
         case 10:
            if (("layout/fragment_login_0").equals(tag)) {
               return new EditorBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_login is invalid. Received: "));
         case 11:
            if (("layout/fragment_map_0").equals(tag)) {
               return new MapButtonBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_map is invalid. Received: "));
         // fragment_message takes RefreshRecyclerBinding, while fragment_notify in case 14 takes
         // RecyclerRefreshBinding; the names are alike and easy to swap.
         case 12:
            if (("layout/fragment_message_0").equals(tag)) {
               return new RefreshRecyclerBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_message is invalid. Received: "));
         case 13:
            if (("layout/fragment_message_detail_0").equals(tag)) {
               return new BackButtonBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_message_detail is invalid. Received: "));
         case 14:
            if (("layout/fragment_notify_0").equals(tag)) {
               return new RecyclerRefreshBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_notify is invalid. Received: "));
         case 15:
            if (("layout/fragment_quize_0").equals(tag)) {
               return new QuizAnswerBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_quize is invalid. Received: "));
         case 16:
            if (("layout/fragment_quize_info_0").equals(tag)) {
               return new ConfirmPageBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_quize_info is invalid. Received: "));
         case 17:
            if (("layout/fragment_quize_point_0").equals(tag)) {
               return new TextActionBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_quize_point is invalid. Received: "));
         case 18:
            if (("layout/fragment_quize_rank_0").equals(tag)) {
               return new PickerPageBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_quize_rank is invalid. Received: "));
         case 19:
            if (("layout/fragment_quize_result_0").equals(tag)) {
               return new StatusPanelBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_quize_result is invalid. Received: "));
         // fragment_setting takes RingtoneSettingsBinding2, while fragment_setup in case 24 takes
         // RingtoneSettingsBinding; these similar names are also easy to swap when editing.
         case 20:
            if (("layout/fragment_setting_0").equals(tag)) {
               return new RingtoneSettingsBinding2(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_setting is invalid. Received: "));
         case 21:
            if (("layout/fragment_setting_contact_0").equals(tag)) {
               return new ContactSettingBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_setting_contact is invalid. Received: "));
         case 22:
            if (("layout/fragment_setting_mail_0").equals(tag)) {
               return new AccountFormBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_setting_mail is invalid. Received: "));
         case 23:
            if (("layout/fragment_setting_sms_0").equals(tag)) {
               return new SettingSmsFragmentBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_setting_sms is invalid. Received: "));
         case 24:
            if (("layout/fragment_setup_0").equals(tag)) {
               return new RingtoneSettingsBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_setup is invalid. Received: "));
         case 25:
            if (("layout/fragment_term_dialog_0").equals(tag)) {
               return new ConfirmDialogBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_term_dialog is invalid. Received: "));
         case 26:
            if (("layout/fragment_terms_0").equals(tag)) {
               return new TermsPageBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_terms is invalid. Received: "));
         case 27:
            if (("layout/fragment_thanks_0").equals(tag)) {
               return new ShowPageBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_thanks is invalid. Received: "));
         case 28:
            if (("layout/fragment_time_0").equals(tag)) {
               return new TimePickerBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_time is invalid. Received: "));
         case 29:
            if (("layout/fragment_tutorial_0").equals(tag)) {
               return new DialogBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_tutorial is invalid. Received: "));
         case 30:
            if (("layout/fragment_urgent_0").equals(tag)) {
               return new RefreshListBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for fragment_urgent is invalid. Received: "));
         // Cases 31 to 34 serve the item_ layouts; their resource ids come after the gap in the
         // lookup table, yet the indices carry on from 30 without a break.
         case 31:
            if (("layout/item_message_0").equals(tag)) {
               return new MessageViewHolder(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for item_message is invalid. Received: "));
         case 32:
            if (("layout/item_notify_0").equals(tag)) {
               return new NotifyViewHolder(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for item_notify is invalid. Received: "));
         case 33:
            if (("layout/item_quize_0").equals(tag)) {
               return new AnswerItemBinding(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for item_quize is invalid. Received: "));
         // A new layout would take index 35 here and in INTERNAL_LAYOUT_ID_LOOKUP, whose initial
         // capacity of 34 would then be exceeded.
         case 34:
            if (("layout/item_urgent_0").equals(tag)) {
               return new UrgentViewHolder(view);
            }

            throw new IllegalArgumentException(StringUtils.concat(tag, "The tag for item_urgent is invalid. Received: "));
         }
      }

      // Reached only for layout ids absent from INTERNAL_LAYOUT_ID_LOOKUP, since every index from
      // 1 to 34 has a case that either returns or throws.
      return null;
   }

   /**
    * No layout of this module has a merge root, so there is no binding for a group of views.
    */
   @Override
   public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
      return null;
   }

   /**
    * Returns the layout id for a root tag such as "layout/fragment_about_0", or 0 for a tag of
    * another module.
    */
   @Override
   public final int getLayoutId(String tag) {
      // A null tag gives 0, the same value returned for any tag missing from the map.
      if (tag == null) {
         return 0;
      }
      // For example, "layout/item_quize_0" gives R.layout.item_quize, while a tag with another
      // suffix such as "_1", or a bare name such as "fragment_about", is not a key and gives 0.
      Integer layoutId = LAYOUT_ID_BY_TAG.get(tag);
      return layoutId == null ? 0 : layoutId;
   }

   /**
    * Returns the name of a binding variable id; the layouts declare no variables besides _all.
    */
   @Override
   public final String convertBrIdToString(int id) {
      // Only BR._all has a name; every other id gives null.
      return id == BR._all ? "_all" : null;
   }
}
