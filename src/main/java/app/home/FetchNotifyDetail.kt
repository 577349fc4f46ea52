package app.home

import app.alarm.billing.ApiClient
import app.json.JsonFactory
import jp.taltevia.peacelite.models.NotifyDetailModel

/**
 * The safety check viewModel.notifyId names (GET api/appservice/notify/{NotifyID}); null for any
 * code other than 200 or an empty body.
 */
fun fetchNotifyDetail(repository: ApiClient, viewModel: NotifyViewModel): NotifyDetailModel? =
    repository.client.fetchString("api/appservice/notify/${viewModel.notifyId}")
        ?.let { JsonFactory.fromJson(NotifyDetailModel::class.java, it) }
