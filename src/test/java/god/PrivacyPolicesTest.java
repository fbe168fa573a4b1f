package god;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PrivacyPolicesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fetchedPrivacyPolicyIsFoundForThePackage() throws Exception {
        File file = folder.newFile("remote_config.json");
        Files.write(file.toPath(), ("{\"privacy_policy\": {\"privacyPolicies\": ["
                + "{\"packageName\": \"other.app\", \"privacyPolicyURL\": \"https://other.example/p\", \"name\": \"Other\", \"isVisible\": true},"
                + "{\"packageName\": \"god.app\", \"privacyPolicyURL\": \"https://god.example/p\", \"name\": \"Privacy\", \"isVisible\": true}]}}")
                .getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.FILE_PROPERTY, file.getPath());
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        config.setDefaultsAsync(Collections.singletonMap("hanuman_enable_daily_horoscope", true));
        assertTrue(config.fetchAndActivate().getResult());
        PrivacyPolicy policy = new Gson().fromJson(config.getString("privacy_policy"), PrivacyPolices.class)
                .findPackage("god.app");
        assertEquals("https://god.example/p", policy.getPrivacyPolicyURL());
        assertTrue(config.getBoolean("hanuman_enable_daily_horoscope"));
        System.clearProperty(FirebaseRemoteConfig.FILE_PROPERTY);
    }
}
