/*
 * Part of the stand-in server (see StubServer): GET /files/{name} serves the files of stubs/server/files
 * (documents that the app downloads, pictures), as a public file host would, with no auth.
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

final class FileRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.openRoute("GET", "/files/{name}", this::file);
    }

    private void file(AppRequest request) throws IOException {
        Path file = StubServer.seedDir().resolve("files").resolve(request.path("name"));
        if (!Files.isRegularFile(file)) {
            throw new AppRequest.Failure(404, "No file " + request.path("name"));
        }
        String type = Files.probeContentType(file);
        Exchanges.send(request.exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
    }
}
