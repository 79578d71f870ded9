package com.caldador.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The id defaults to 1, so inserts that omit it share that single row.
 */
@Entity(tableName = "user_profile")
data class UserProfileEntity(
    @PrimaryKey val id: Int = 1,
    val displayName: String,
    val email: String,
    val phone: String,
    val createdAt: Long
)
