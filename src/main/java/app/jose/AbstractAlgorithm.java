/*
 * Base for algorithm descriptions that hold an identifier and a description. Both are set after
 * construction through setters and read back by the getters and toString. Subclasses still have to
 * supply isAvailable.
 */
package app.jose;

import app.keys.KeyType;
import app.logging.Logger;
import app.logging.LoggerFactoryWrapper;

public abstract class AbstractAlgorithm implements AlgorithmInfo
{
    /**
     * getClass() names the logger after the concrete subclass.
     */
    protected final Logger LOG = LoggerFactoryWrapper.get(getClass());

    private String algorithmIdentifier;
    private String description;

    @Override
    public final String getAlgorithmIdentifier()
    {
        return algorithmIdentifier;
    }

    public final String getDescription()
    {
        return description;
    }

    public final void setAlgorithmIdentifier(String algorithmIdentifier)
    {
        this.algorithmIdentifier = algorithmIdentifier;
    }

    public final void setDescription(String description)
    {
        this.description = description;
    }

    public final void setKeyType(KeyType keyType)
    {}

    @Override
    public final String toString()
    {
        // An unset identifier or description prints as null, for example Name(dir|null).
        return getClass().getName() + "(" + algorithmIdentifier + "|" + description + ")";
    }
}
