/*
 * Shared through one instance made in the companion. fetchModels downloads names in order on the
 * config's executor. download builds each URL and retries through networkClient and save, which
 * writes a .part file and renames it to the archive. getModelUri looks only for the renamed
 * archive, so a download shows up once the rename has happened.
 */
package com.bytedance.speech

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Downloads the model archives of a resource id from the configured host, on the config's executor,
 * and keeps each as it came (ArchiveType.ORIGIN) in a cache under the config's workDir.
 */
class ResourceRegistry private constructor() {
    companion object {
        private val instance = ResourceRegistry()

        fun getInstance(): ResourceRegistry = instance
    }

    /**
     * "file://" and the cached archive's path, or "asset://not_found" while it is not cached.
     */
    fun getModelUri(resourceId: Int, name: String): String {
        // Reads EngineManager's config on each call, so init must have run first.
        val archive = archiveFile(EngineManager.getConfig(), resourceId, name)
        return if (archive.isFile) "file://" + archive.absolutePath else "asset://not_found"
    }

    /**
     * Downloads every name in turn; the first that fails ends the fetch with onFailed.
     */
    fun fetchModels(resourceId: Int, names: Array<String>, callback: ModelDownloadCallback<Array<String>>) {
        val config = EngineManager.getConfig()
        config.executor.execute {
            // An empty names array goes straight to onSuccess; both callbacks run on the
            // executor's thread, and names after a failure are not tried.
            for (name in names) {
                val error = download(config, resourceId, name)
                if (error != null) {
                    callback.onFailed(names, error)
                    return@execute
                }
            }
            callback.onSuccess(names)
        }
    }

    private fun archiveFile(config: EngineConfig, resourceId: Int, name: String) =
        File(config.workDir, "models/$resourceId/$name.zip")

    /**
     * Tries up to retryCount times; null when the archive is in the cache.
     */
    private fun download(config: EngineConfig, resourceId: Int, name: String): DownloadError? {
        // Example: resourceId 7 and name voice give the host as configProvider returns it,
        // followed by /7/voice.zip.
        val url = config.configProvider.host(config.host) + "/" + resourceId + "/" + name + ".zip"
        val archive = archiveFile(config, resourceId, name)
        var failure = "no attempt"
        // repeat is inline, so return null leaves download at the first save that completes;
        // failure ends up holding the last attempt's message.
        repeat(config.retryCount) {
            try {
                save(config.networkClient.get(url, config.headerProvider.headers), archive)
                return null
            } catch (e: IOException) {
                failure = e.message ?: e.toString()
            }
        }
        return DownloadError("Failed to download $name: $failure")
    }

    /**
     * Writes the body beside the archive first, so that a broken download never stands as cached.
     */
    private fun save(body: ByteStreamSource, archive: File) {
        val part = File(archive.path + ".part")
        try {
            // A .part left by an earlier failed attempt is truncated when FileOutputStream reopens
            // it.
            archive.parentFile?.mkdirs()
            FileOutputStream(part).use { out ->
                val buffer = ByteArray(8 * 1024)
                var count = body.read(buffer, 0, buffer.size)
                while (count > 0) {
                    out.write(buffer, 0, count)
                    count = body.read(buffer, 0, buffer.size)
                }
            }
        } finally {
            body.close()
        }
        // Reached only once the copy has finished and the body is closed; a failed rename throws
        // into download, which counts it as a failed attempt.
        if (!part.renameTo(archive)) {
            throw IOException("Failed to keep $archive")
        }
    }
}
