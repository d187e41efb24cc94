import com.ibm.sslight.SSLightKeyRing;

/**
 * The key ring HttpsClient loads when ssl.keyringDatabase names no other class. It is empty:
 * no server is trusted until a key ring with its certificate is given.
 */
public class keyring implements SSLightKeyRing
{
    public String getKeyRingData()
    {
        return "";
    }
}
