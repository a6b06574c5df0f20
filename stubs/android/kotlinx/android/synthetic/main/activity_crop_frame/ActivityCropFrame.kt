// Stands in for the Kotlin Android Extensions' synthetic views of layout activity_crop_frame (plugin gone since Kotlin 1.8).
package kotlinx.android.synthetic.main.activity_crop_frame

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenvatia.printicularandroid.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.btn_rotate: Button get() = findViewById(R.id.btn_rotate)
val Activity.btn_reset: Button get() = findViewById(R.id.btn_reset)
val Activity.cl_images: ConstraintLayout get() = findViewById(R.id.cl_images)
val Activity.iv_frame: ImageView get() = findViewById(R.id.iv_frame)
val Activity.iv_photo: ImageView get() = findViewById(R.id.iv_photo)
