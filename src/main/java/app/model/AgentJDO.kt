/*
 * Room row for one agent in agent_table. userId is the primary key, so AgentDao.insertAgent with
 * REPLACE overwrites any existing row with the same userId; every column is a non-null string.
 */
package app.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "agent_table")
data class AgentJDO ( @PrimaryKey @ColumnInfo(name = "userId") val userId:String,
                         @ColumnInfo(name = "agentLogin") val agentLogin:String,
                         @ColumnInfo(name = "aliasName") val aliasName:String,
                         @ColumnInfo(name = "firstName") val firstName:String,
                         @ColumnInfo(name = "lastName") val lastName:String,
                         @ColumnInfo(name = "name") val name:String,
                         @ColumnInfo(name = "photoUrl") val photoUrl:String
)
