/*
 * Takes the signer certificate from the code source of the plugin's class at construction. isValid
 * then compares that certificate's encoded public key byte for byte with the embedded X.509 key.
 */
package eu.m724.realweather.updater;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;

import org.bukkit.plugin.Plugin;

/**
 * Checks that the JAR the plugin was loaded from is signed with the project's key.
 */
public class SignatureValidator {
    /**
     * The project's public key, X.509-encoded
     */
    private static final byte[] PUBLIC_KEY = Base64.getDecoder().decode(
        "MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEvfiln3nVqKerksRpnz4CQA8qRWO47RHmcCfrCq/eIwtut4xrTw74p46Qu4OnBwJ1vZdNEvgH7tbO0WEfsOYCkA==");

    private X509Certificate certificate;

    public SignatureValidator(Plugin plugin) {
        // The class loader records the signers of each class it loads from a signed JAR.
        Certificate[] certificates = plugin.getClass().getProtectionDomain().getCodeSource().getCertificates();
        // getCertificates returns null for code from an unsigned JAR; only the first certificate
        // is kept.
        if (certificates != null)
            this.certificate = (X509Certificate) certificates[0];
    }

    /**
     * @return the signer's certificate, null if the JAR is not signed
     */
    public X509Certificate getCertificate() {
        return certificate;
    }

    public boolean isValid() {
        // An unsigned JAR and a JAR signed with any other key both give false.
        return certificate != null && Arrays.equals(certificate.getPublicKey().getEncoded(), PUBLIC_KEY);
    }
}
