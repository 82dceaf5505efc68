/*
 * Downloads the update from the given URL into the target file and returns the file that the
 * download call gives back.
 */
package com.fennerio.player.ui

import java.io.File

internal suspend fun HomeActivity.downloadUpdateResult(
    downloadUrl: String,
    targetFile: File,
): File {
    return downloadApkToFile(
        apkUrl = downloadUrl,
        targetFile = targetFile,
    )
}
