// Stands in for androidx.appcompat.app.AppCompatActivity: the FragmentActivity stand-in, nothing more.
package androidx.appcompat.app

import androidx.fragment.app.FragmentActivity

open class AppCompatActivity : FragmentActivity()
