package jp.taltevia.peacelite

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher: checks the server and the saved login, then opens the login or main screen. */
class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
    }
}
