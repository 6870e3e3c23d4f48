/*
 * Room access to agent_table: insert that replaces any row with the same userId, clearing every
 * row, and lookup of agents by userId.
 */
package app.chat.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.model.AgentJDO

@Dao
interface AgentDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAgent(agent: AgentJDO)

    @Query("DELETE FROM agent_table")
    fun deleteAll()

    @Query("select * from agent_table WHERE userId=:id")
    fun findByUserId(id:String):ArrayList<AgentJDO>
}
