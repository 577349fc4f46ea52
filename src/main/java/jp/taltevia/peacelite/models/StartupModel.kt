package jp.taltevia.peacelite.models

/**　プランの情報 */
class StartupModel {
    /** 契約プラン名  */
    var PlanName = ""

    /** 利用開始時の説明  */
    var StartMessage = ""

    /** 試用状態の説明  */
    var TrialMessage = ""
}
