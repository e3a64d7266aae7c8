package com.torrerio.services.rest;

import com.torrerio.services.rest.encoders.Encoder;

import java.util.List;

import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;
import org.restlet.data.Status;
import org.restlet.representation.Representation;
import org.restlet.service.StatusService;

/**
 * REST 应用的状态服务：资源抛出的 HttpException 转为其 HTTP 状态，出错的响应以系统编码器编码为
 * {succeed:false, error:{code, errorMsg}}。
 */
public class StatusHandler extends StatusService {
    private RestContext restContext;

    public StatusHandler(RestContext restContext) {
        // true enables the service.
        super(true);
        this.restContext = restContext;
    }

    @Override
    public Status toStatus(Throwable throwable, Request request, Response response) {
        // Walks the cause chain, so an HttpException wrapped in another exception still yields its
        // own status.
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof HttpException) {
                HttpException e = (HttpException) t;
                Status status = e.getErrorStatus() == null ? Status.SERVER_ERROR_INTERNAL : e.getErrorStatus();
                // The message becomes the status description, which toRepresentation puts into
                // errorMsg.
                return new Status(status, e.getErrorMsg());
            }
        }
        return super.toStatus(throwable, request, response);
    }

    @Override
    public Representation toRepresentation(Status status, Request request, Response response) {
        Encoder encoder = findEncoder(MediaType.APPLICATION_JSON);
        // Without a JSON system encoder, the default status representation is kept.
        if (encoder == null) {
            return super.toRepresentation(status, request, response);
        }
        MethodResult result = new MethodResult();
        result.setSucceed(false);
        // Falls back to the reason phrase, e.g. "Not Found" for 404, when the status has no
        // description.
        result.setError(new HttpError(status.getCode(),
                status.getDescription() != null ? status.getDescription() : status.getReasonPhrase()));
        return encoder.toRepresentation(MediaType.APPLICATION_JSON, result);
    }

    private Encoder findEncoder(MediaType mediaType) {
        if (restContext == null) {
            return null;
        }
        List<Encoder> encoders = restContext.getSystemEncoders();
        if (encoders == null) {
            return null;
        }
        for (Encoder encoder : encoders) {
            if (encoder != null && encoder.isEncodeAllow(mediaType)) {
                return encoder;
            }
        }
        return null;
    }
}
