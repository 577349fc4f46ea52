/*
 * Open base class carrying one NextTime timestamp, LocalDateTime.MIN until assigned.
 */
package jp.taltevia.peacelite.models

import java.time.LocalDateTime

open class NextTimeModel {
    var NextTime : LocalDateTime = LocalDateTime.MIN
}
