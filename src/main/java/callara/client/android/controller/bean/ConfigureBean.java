/*
 * Holds a list of ad strings and one redirect address.
 */
package callara.client.android.controller.bean;

import java.util.List;

public class ConfigureBean {

    public List<String> ads;
    public String redirectUrl;
}
