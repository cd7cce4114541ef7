/*
 * Stores contract source text in GridFS under a filename equal to its Keccak-256 hash and reads it
 * back by that hash, so a caller who knows the hash can fetch the exact text.
 */
package io.blk.quorum.explorer.service

import com.mongodb.MongoWriteException

import java.nio.charset.StandardCharsets

import mu.KLogging

import org.springframework.data.mongodb.gridfs.GridFsOperations
import org.springframework.stereotype.Service
import org.web3j.crypto.Hash

@Service
class ContractSourceService(private val gridFsOperations: GridFsOperations) {

    fun uploadSource(source: String): Boolean {
        val keccak256Hash: String = Hash.sha3String(source)
        val sourceStream = source.toByteArray(StandardCharsets.UTF_8).inputStream()
        return try {
            // A write rejected by MongoDB is reported as false instead of thrown; other exceptions
            // still propagate.
            gridFsOperations.store(sourceStream, keccak256Hash)
            true
        } catch (e: MongoWriteException) {
            false
        }
    }

    fun findSource(keccak256Hash: String): String? {
        // An absent file yields null rather than an exception.
        val resource = gridFsOperations.getResource(keccak256Hash).takeIf { it.exists() } ?: return null
        // The text comes back as stored, line breaks included, and the stream is closed after.
        return resource.inputStream.bufferedReader(StandardCharsets.UTF_8).use { it.readText() }
    }

    companion object : KLogging()

}
