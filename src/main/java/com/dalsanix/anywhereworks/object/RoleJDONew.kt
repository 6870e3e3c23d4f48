/*
 * Describes a user's role both as JSON, skipping unknown keys, and as a Room row in role_table,
 * with each property stored under its named column.
 */
package com.dalsanix.anywhereworks.`object`

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fasterxml.jackson.annotation.JsonIgnoreProperties

/**
 * userId, not the roleId column, is the primary key, so the table keeps one row per user and a
 * second role for the same userId collides with it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Entity(tableName = "role_table")
class RoleJDONew(
    @ColumnInfo(name = "roleId")
    var id: String = "",
    @ColumnInfo(name = "createdAt")
    var createdAt: Long = 0,
    @ColumnInfo(name = "modifiedAt")
    var modifiedAt: Long = 0,
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "userId")
    var userId: String = "", @ColumnInfo(name = "type") var type: String = "",
    @ColumnInfo(name = "typeId") var typeId: String = "",
    @NonNull
    @ColumnInfo(name = "role")
    var role: String = "",
    @ColumnInfo(name = "customPrivileges")
    var customPrivileges: String = "",
    @ColumnInfo(name = "status")
    var status: String = ""
)
