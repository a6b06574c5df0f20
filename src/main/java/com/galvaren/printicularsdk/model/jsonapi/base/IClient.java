/*
 * Client data read by templates and print-service choice: fonts, colors, minimum font size, print
 * services.
 */
package com.galvaren.printicularsdk.model.jsonapi.base;

import java.util.List;

public interface IClient {
    List<IFont> getTemplateFonts();

    List<IColor> getTemplateColors();

    String getMinimumFontSize();

    List<IClientPrintService> getClientPrintServices();
}
