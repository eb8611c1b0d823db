// Part of the backend stand-in: reads a multipart/form-data upload into its named parts.
package stub.backend

import com.sun.net.httpserver.HttpExchange

object Multipart {
    class Part(val fileName: String?, val type: String?, val bytes: ByteArray)

    /** ISO-8859-1 keeps every byte as one char, so the file comes back unchanged. */
    fun parse(exchange: HttpExchange): Map<String, Part> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")
            ?.substringAfter("boundary=", "")?.trim('"')?.takeIf { it.isNotEmpty() }
            ?: return emptyMap()
        val text = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        return text.split("--$boundary").mapNotNull { chunk ->
            val head = chunk.substringBefore("\r\n\r\n", "").takeIf { it.isNotBlank() } ?: return@mapNotNull null
            val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@mapNotNull null
            val file = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
            val type = Regex("Content-Type: *(\\S+)", RegexOption.IGNORE_CASE).find(head)?.groupValues?.get(1)
            val body = chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            name to Part(file, type, body.toByteArray(Charsets.ISO_8859_1))
        }.toMap()
    }
}
