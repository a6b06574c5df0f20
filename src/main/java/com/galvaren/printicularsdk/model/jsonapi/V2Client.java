/*
 * Read-only data for a "clients" resource: the client's name, template fonts, colors and minimum
 * font size, its regions with a default one, and its client print services, all held by interface
 * types.
 */
package com.galvaren.printicularsdk.model.jsonapi;

import com.galvaren.printicularsdk.model.jsonapi.base.IClient;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientPrintService;
import com.galvaren.printicularsdk.model.jsonapi.base.IClientRegion;
import com.galvaren.printicularsdk.model.jsonapi.base.IColor;
import com.galvaren.printicularsdk.model.jsonapi.base.IFont;

import java.util.List;

import moe.banana.jsonapi2.JsonApi;
import moe.banana.jsonapi2.Resource;

/**
 * The default region is the one of the country the client was asked for.
 */
@JsonApi(type = "clients")
public class V2Client extends Resource implements IClient {
    private String name;
    /**
     * The minimum font size arrives as a string, so callers parse it before using it as a number.
     */
    private String minimumFontSize;
    private List<IFont> templateFonts;
    private List<IColor> templateColors;
    private List<IClientRegion> regions;
    /**
     * A separate reference from regions; nothing here checks that it is one of that list's
     * entries.
     */
    private IClientRegion defaultRegion;
    private List<IClientPrintService> clientPrintServices;

    public String getName() {
        return name;
    }

    public List<IClientRegion> getRegions() {
        return regions;
    }

    public IClientRegion getDefaultRegion() {
        return defaultRegion;
    }

    @Override
    public List<IFont> getTemplateFonts() {
        return templateFonts;
    }

    @Override
    public List<IColor> getTemplateColors() {
        return templateColors;
    }

    @Override
    public String getMinimumFontSize() {
        return minimumFontSize;
    }

    @Override
    public List<IClientPrintService> getClientPrintServices() {
        return clientPrintServices;
    }
}
