package com.ai.bss.business.adapter.onelink;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Calls the OneLink platform: a GET on onelink.api.url + path with the card numbers that are not
 * null. A card the platform does not know answers 404, thrown as HttpClientErrorException.NotFound.
 */
@Component
public class OneLinkClient {

    private final RestTemplate restTemplate = new RestTemplate();

    @Value("${onelink.api.url}")
    private String apiUrl;

    public <T> T get(String path, String iccid, String msisdn, String imsi, Class<T> responseType) {
        return restTemplate.getForObject(UriComponentsBuilder.fromUriString(apiUrl + path)
                .queryParamIfPresent("iccid", Optional.ofNullable(iccid))
                .queryParamIfPresent("msisdn", Optional.ofNullable(msisdn))
                .queryParamIfPresent("imsi", Optional.ofNullable(imsi))
                .encode().build().toUri(), responseType);
    }
}
