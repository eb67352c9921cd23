package com.example.inscriptiononline.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.example.inscriptiononline.ui.modele.Electeur
import com.example.inscriptiononline.ui.modele.Localisation
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SupportFactory

/**
 * Version 4 must match the version in the open delegate. Raising it without a Migration triggers
 * the destructive fallback below.
 */
@Database(entities = [Localisation::class, Electeur::class], version = 4, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun localisationDao(): LocalisationDao
    abstract fun electeurDao(): ElecteurDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            // One instance per process. The first caller builds it while holding the lock; a caller
            // that waited for the lock takes the instance just built.
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }
                // An existing file opens only with the same passphrase, so changing it makes
                // stored data unreadable.
                val factory = SupportFactory(
                    SQLiteDatabase.getBytes("DB_PASSPHRASE_PLACEHOLDER".toCharArray())
                )

                Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "ceni_database.db"
                )
                    .openHelperFactory(factory) // on fournit le factory ici
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { INSTANCE = it }
            }
        }


    }
}
