package se.lanteno.taltetro;

import app.core.ProcessorFactory;

import rf.b0_2;
import rf.x_2;
import rf.z_2;

public class DefaultRequestProcessor implements ProcessorFactory {

    @Override
    public b0_2 createProcessor(x_2 client, z_2 request) {
        // Returns the result of b() on client.y(request).
        return client.y(request).b();
    }

}
