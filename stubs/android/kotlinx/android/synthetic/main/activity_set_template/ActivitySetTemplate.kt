// Stands in for the Kotlin Android Extensions' synthetic views of layout activity_set_template (plugin gone since Kotlin 1.8).
package kotlinx.android.synthetic.main.activity_set_template

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.zenvatia.printicularandroid.R
import com.zenvatia.printicularandroid.ui.EditTextBackEvent

/**
 * Each getter calls findViewById on every read, while the plugin's synthetic properties cached
 * each found view per activity.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.frameImages: ConstraintLayout get() = findViewById(R.id.frameImages)
val Activity.cardWrapper: ConstraintLayout get() = findViewById(R.id.cardWrapper)
val Activity.imgTemplate: ImageView get() = findViewById(R.id.imgTemplate)
val Activity.imgOverlay: ImageView get() = findViewById(R.id.imgOverlay)
val Activity.btnRotate: Button get() = findViewById(R.id.btnRotate)
val Activity.btnReset: Button get() = findViewById(R.id.btnReset)
val Activity.btnAddMessage: Button get() = findViewById(R.id.btnAddMessage)
val Activity.layoutMessage: TextInputLayout get() = findViewById(R.id.layoutMessage)
val Activity.txtMessage: EditTextBackEvent get() = findViewById(R.id.txtMessage)
val Activity.rvTemplates: RecyclerView get() = findViewById(R.id.rvTemplates)
