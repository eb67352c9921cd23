// Stand-in for SQLCipher (net.sqlcipher:android-database-sqlcipher), whose native library cannot
// load on the JVM. Only the members AppDatabase calls. The database is NOT encrypted here.
package net.sqlcipher.database

object SQLiteDatabase {
    /** The passphrase as UTF-8 bytes, as SupportFactory takes it. */
    @JvmStatic
    fun getBytes(data: CharArray): ByteArray = String(data).toByteArray(Charsets.UTF_8)
}
