package urgent.data

import app.alarm.billing.ApiClient
import jp.taltevia.peacelite.models.UrgentDataModel

/**
 * GET api/appservice/urgent/: the choices of urgent message and whether this account may send
 * one. A 401 throws SecurityException.
 */
internal fun requestUrgentData(apiClient: ApiClient): UrgentDataModel =
    apiClient.client.getJson(UrgentDataModel::class.java, "api/appservice/urgent/")
