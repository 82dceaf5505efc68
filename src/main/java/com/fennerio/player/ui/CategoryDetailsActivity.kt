/*
 * Turns a category request into ContentActivity's extras. The is_series flag picks "series" or
 * "movies", and the category id and name travel as category_id and genre_title.
 */
package com.fennerio.player.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Has no screen of its own: opens ContentActivity's full page for the category and finishes.
 */
class CategoryDetailsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing flag counts as movies.
        val isSeries = intent.getBooleanExtra(EXTRA_IS_SERIES, false)
        startActivity(
            Intent(this, ContentActivity::class.java)
                .putExtra("content_type", if (isSeries) "series" else "movies")
                .putExtra("full_page", true)
                .putExtra("category_id", intent.getStringExtra(EXTRA_CATEGORY_ID))
                .putExtra("genre_title", intent.getStringExtra(EXTRA_CATEGORY_NAME))
        )
        // Finishing right away keeps this activity off the back stack, so Back from the full page
        // skips it.
        finish()
    }

    companion object {
        const val EXTRA_CATEGORY_ID = "category_id"
        const val EXTRA_CATEGORY_NAME = "category_name"
        const val EXTRA_IS_SERIES = "is_series"
    }
}
