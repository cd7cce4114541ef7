package io.blk.quorum.explorer.util

import com.daldenix.epirus.explorer.db.entity.FunctionParameterEntity
import com.daldenix.epirus.explorer.db.entity.MetadataAbiEntity
import com.daldenix.epirus.explorer.db.entity.ParamDirection
import com.daldenix.epirus.explorer.db.toPersistedType
import mu.KLogging
import org.web3j.abi.FunctionReturnDecoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.AbiTypes
import org.web3j.protocol.core.methods.response.AbiDefinition
import org.web3j.protocol.core.methods.response.Log
import java.math.BigInteger

object Metadata : KLogging() {

    fun decodeInputData(namedType: AbiDefinition.NamedType, eventMetadata: MetadataAbiEntity, log: Log): Any {
        val nonIndexed = eventMetadata.abi.nonIndexedParameters
        return log.data?.let { inputData ->
            if (nonIndexed.size == 1) {
                val type = nonIndexed.first().type
                parseOneNonIndexedParam(type, inputData)
            } else if (nonIndexed.size > 1) {
                val types = nonIndexed.map { namedType -> namedType.type }
                val parsedValues = parseMultipleNonIndexedParameters(types, inputData)
                // The wanted value is picked by matching both name and type, so two parameters
                // with the same name but different types stay apart.
                val index = nonIndexed.indexOfFirst { it.name == namedType.name && it.type == namedType.type }
                parsedValues[index]
            } else {
                inputData
            }
        } ?: log.data
    }

    fun decodeInputParameters(
        functionAbi: MetadataAbiEntity,
        rawParameters: String
    ): List<FunctionParameterEntity> {
        return try {
            val rawInputSize = rawParameters.chunked(64).size
            val typedParameters = functionAbi.abi.inputs.map {
                @Suppress("UNCHECKED_CAST")
                TypeReference.create(AbiTypes.getType(it.type) as Class<Type<*>>)
            }
            // Zeros are added at the front until there is a whole number of 64-digit words, e.g.
            // 100 digits become 128.
            val paddedRawParams = rawParameters.padStart(rawInputSize * 64, '0')
            // A single all-zero word maps every input to a 40-digit zero address without calling
            // the decoder.
            if(paddedRawParams.contains("^[0]+$".toRegex()) && rawInputSize ==1){
                return functionAbi.abi.inputs.mapIndexed { index, namedType ->
                    FunctionParameterEntity(index, namedType.type,"0x" + "0".repeat(HashType.ADDRESS.length), namedType.name, ParamDirection.In)
                }
            }
            val decodedValues = FunctionReturnDecoder.decode(paddedRawParams, typedParameters)
            functionAbi.abi.inputs.mapIndexed { index, namedType ->
               val value = if(namedType.type.contains("uint")) {
                   // uint values are rebuilt as BigInteger from their string form before they are
                   // persisted.
                   BigInteger(decodedValues[index].value.toString()).toPersistedType()
               } else {
                   decodedValues[index].value.toPersistedType()
               }
                   FunctionParameterEntity(
                    index,
                    namedType.type,
                        value,
                    namedType.name,
                    ParamDirection.In
                )
            }
        } catch (e: Exception) {
            // Any decoding failure is logged and gives an empty list instead of an exception.
            logger.error(e.message)
            emptyList()
        }
    }

    /**
     * Converts raw data to correct value when one non-indexed parameter is present.
     */
    private fun parseOneNonIndexedParam(nonIndexedTypes: String, data: String): Any? {
        return when {
            nonIndexedTypes.contains("string") -> {
                // a dynamic string usually starts with a 64 hex digit offset pointer that is skipped here
              val words =  when(data.length){
                    192 ->  data.substring(64).chunked(64).toMutableList() // 64 x 3
                    194 ->  data.substring(66).chunked(64).toMutableList() // 0x + 64 x 3
                    130 ->  data.substring(2).chunked(64).toMutableList()
                    else -> data.chunked(64).toMutableList()
                }
                decodeShortLengthStringField(words)
            }
            nonIndexedTypes.contains("char") -> {
                hexToAscii(data.substring(2))
            }
            nonIndexedTypes.contains("uint") -> {
                BigInteger(data.removePrefix("0x"), 16).toPersistedType()
            }
            nonIndexedTypes.contains("address") ->  "0x${data.takeLast(HashType.ADDRESS.length)}"
            else -> data
        }
    }

    /**
     * Parsing string hex data is completely different because
     * String:  0x + 64x  start position pointer + 64x string length +  64y actual hex(ascii) value
     */
    private fun parseMultipleNonIndexedParameters(nonIndexedTypes: List<String>, data: String) : List<Any?> {
        val decodedParams = mutableListOf<Any?>()
        // The 0x prefix is dropped and the rest is split into 64-digit words; head word i belongs
        // to parameter i.
        val splitInputData = data.substring(2).chunked(64).toMutableList()
        val totalNrOfParam = nonIndexedTypes.size

        nonIndexedTypes.forEachIndexed { i, it ->
            if(it.contains("string")){
              val decodedString =  decodeMultipleFieldString(splitInputData,totalNrOfParam)
                decodedParams.add(decodedString)
            } else {
                // uint, address and the other types are read from their own head word, so each
                // parameter keeps its own index.
                decodedParams.add(parseOneNonIndexedParam(it,splitInputData[i]))
            }
        }
        return decodedParams
    }

    /**
     * String data may span 1 to 5 parts of 64 hex digits, depending on the encoded string length.
     * Decoded parts are removed from the input data.
     */
    private fun decodeMultipleFieldString(splitInputData: MutableList<String>,totalNrOfParam: Int) : Any?{
        // The string length word sits right after the head words, at index totalNrOfParam, and
        // counts bytes, so it also counts the ASCII characters kept after decoding.
        val stringLength = parseOneNonIndexedParam("uint",splitInputData[totalNrOfParam]) as Long
        return try {
            when (stringLength.toInt()) {
                in 33..130 -> {
                    // One word holds 32 bytes, so 33 to 64 bytes take 2 words, 65 to 96 take 3 and
                    // up to 130 take 5.
                    val words = (stringLength.toInt() + 31) / 32
                    val dataToDecode =
                        splitInputData.slice((totalNrOfParam + 1)..(totalNrOfParam + words)).joinToString("")
                    splitInputData.removeDecodedInputDataFields(totalNrOfParam + words, totalNrOfParam)
                    decodeExcessiveLengthStringField(dataToDecode, stringLength.toInt())
                }
                else -> {
                    // This slice starts at the length word itself, so the 128-digit result falls
                    // to the else branch of parseOneNonIndexedParam, which reads word 0 as the
                    // length and word 1 as the text.
                    val dataToDecode = splitInputData.slice((totalNrOfParam)..(totalNrOfParam + 1)).joinToString("")
                    splitInputData.removeDecodedInputDataFields(totalNrOfParam + 1, totalNrOfParam)
                    parseOneNonIndexedParam("string", dataToDecode)
                }
            }
        } catch (ex: Exception){
            // Any failure gives a fixed marker text instead of an exception.
            logger.error("failed to decode params", ex)
            "FAILED TO DECODE"
        }
    }

    /**
     * Decodes a string whose length is in the first part and whose hex data is in the second part.
     */
    private fun decodeShortLengthStringField(data: List<String>): String {
        val stringLength = (parseOneNonIndexedParam("uint32", data[0]) as Long)
        // Only the first stringLength characters are kept, which drops the zero padding of the
        // word; a length above 32 throws, because one word holds 32 bytes.
        return hexToAscii(data[1]).substring(0 until stringLength.toInt())
    }

    /**
     * 2 or 3 parts of input data that contain hex chars as string length
     */
    private fun decodeExcessiveLengthStringField(data: String, stringLength: Int): String{
        return hexToAscii(data).substring(0 until stringLength)
    }

    /**
     * Parse hex to ASCII string ("Hi" = 4869)
     */
    private fun hexToAscii(hexStr: String): String {
        val output = StringBuilder("")
        // Each pair of hex digits becomes one char, e.g. 4869 gives Hi; an odd-length input throws
        // on the last pair.
        for (i in 0 until hexStr.length step 2) {
            val str = hexStr.substring(i, i + 2)
            output.append(Integer.parseInt(str, 16).toChar())
        }
        return output.toString()
    }

    fun getValueOfParam(
        namedType: AbiDefinition.NamedType,
        abiEntity: MetadataAbiEntity,
        log: Log,
        index: Int
    ): Any {
        // Non-indexed values come from log data; indexed ones, or logs with empty data, are read
        // from topics.
        return if (!namedType.isIndexed && log.data != "0x") {
            decodeInputData(namedType, abiEntity, log)
        } else {
            decodeIndexedParameter(namedType, log, abiEntity.abi.inputs.take(index).count { it.isIndexed })
        }
    }

    /**
     * topics[0] holds the event signature, so the index among the indexed parameters maps to topic
     * index + 1; an empty string is returned when that topic is absent.
     */
    private fun decodeIndexedParameter(namedType: AbiDefinition.NamedType, log: Log, index: Int): String = if (namedType.isIndexed && index + 1 < log.topics.size) {
        val type = namedType.type
        if (type.contains("address")) {
            decodeAddressParameter(log.topics[index + 1])
        } else {
            log.topics[index + 1]
        }
    } else {
        ""
    }

    /**
     * The first 26 characters (0x plus 24 padding digits) are dropped, keeping the 40-digit
     * address.
     */
    private fun decodeAddressParameter(data: String): String = "0x" + data.substring(26)
}
