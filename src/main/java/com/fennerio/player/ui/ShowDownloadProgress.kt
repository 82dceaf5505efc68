/*
 * Shows the download percentage in both the question text and the progress bar.
 */
package com.fennerio.player.ui

internal fun HomeActivity.showDownloadProgress(progress: Int) {
    binding.updateQuestionText.text = "Downloading update ... ${progress}%"
    binding.updateProgressBar.progress = progress
}
