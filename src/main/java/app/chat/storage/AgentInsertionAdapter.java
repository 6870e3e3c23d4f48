/*
 * Maps one AgentJDO onto the seven placeholders of an insert into agent_table. bind fills
 * parameters 1 to 7 in the same order as the column list in createQuery, so the two must change
 * together. Each null getter value becomes SQL NULL rather than a string.
 */
package app.chat.storage;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.model.AgentJDO;

/**
 * Binds an AgentJDO to the insert below, and Room reuses the compiled statement across inserts.
 */
final class AgentInsertionAdapter extends EntityInsertionAdapter<AgentJDO> {
    public AgentInsertionAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    protected final void bind(@NonNull SupportSQLiteStatement statement, @NonNull AgentJDO agent) {
        // Positions start at 1. For example, an agent whose aliasName is null gets bindNull(3),
        // while each of the other six fields is bound as a string if it is set.
        if (agent.getUserId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, agent.getUserId());
        }
        if (agent.getAgentLogin() == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, agent.getAgentLogin());
        }
        if (agent.getAliasName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, agent.getAliasName());
        }
        if (agent.getFirstName() == null) {
            statement.bindNull(4);
        } else {
            statement.bindString(4, agent.getFirstName());
        }
        if (agent.getLastName() == null) {
            statement.bindNull(5);
        } else {
            statement.bindString(5, agent.getLastName());
        }
        if (agent.getName() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, agent.getName());
        }
        if (agent.getPhotoUrl() == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, agent.getPhotoUrl());
        }
    }

    @Override
    @NonNull
    protected final String createQuery() {
        // With OR REPLACE, inserting an agent whose key conflicts with an existing row replaces
        // that row instead of failing.
        return "INSERT OR REPLACE INTO `agent_table` (`userId`,`agentLogin`,`aliasName`,`firstName`,`lastName`,`name`,`photoUrl`) VALUES (?,?,?,?,?,?,?)";
    }
}
