/*
 * Handles a chosen quiz answer: a non-negative index puts that answer's AnswerID into messageText
 * and the matching choice label into busyTrigger.
 */
package app.home

class AnswerSelectedCallback(val quizeViewModel: QuizViewModel,val choices: Array<String>): (Int)->Unit {
    override fun invoke(index: Int) {
        if (index >= 0) {
            // index<0ではmessageTextにデータは設定しない。
            // 選択肢のanswerIDをメッセージテキスト欄に入れる
            quizeViewModel.messageText.value = quizeViewModel.answerSelection.value!![index].AnswerID.toString()
            quizeViewModel.busyTrigger.value = choices[index]
        }
    }
}
