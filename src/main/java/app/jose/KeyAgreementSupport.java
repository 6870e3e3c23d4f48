/*
 * Reports whether any installed security provider offers a KeyAgreement algorithm with the given
 * name, and logs the available names when none does.
 */
package app.jose;

import app.logging.Logger;
import app.logging.LoggerFactoryWrapper;

import java.security.Security;
import java.util.Set;

public final class KeyAgreementSupport
{
    private static Logger LOG = LoggerFactoryWrapper.get(KeyAgreementSupport.class);

    public static boolean isKeyAgreementAvailable(String algo)
    {
        Set<String> algorithms = Security.getAlgorithms("KeyAgreement");
        for (String algorithm : algorithms)
        {
            // Case is ignored, so asking for ecdh matches ECDH. A null name matches nothing, and
            // the method returns false.
            if (algorithm.equalsIgnoreCase(algo))
            {
                return true;
            }
        }
        LOG.log("{} is NOT available for {}. Algorithms available from underlying JCE: {}", new Object[]{algo, "KeyAgreement", algorithms});
        return false;
    }
}
