// Stand-in for the framework's page: what a form method returns; execute writes it to the response.
package cn.cerc.mis.core;

import java.io.IOException;

public interface IPage {
    String execute() throws IOException;
}
