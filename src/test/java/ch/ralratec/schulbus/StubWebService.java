package ch.ralratec.schulbus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in web service stubs/webservice.py on a free port (or the given one) and stops
 * it again; used by the tests and by the start command.
 */
public class StubWebService {

	private final Process process;
	private final int port;

	public StubWebService(int port, String... options) throws IOException {
		List<String> command = new ArrayList<>();
		command.add("python3");
		command.add(new File("stubs/webservice.py").getAbsolutePath());
		command.add("--port");
		command.add(String.valueOf(port));
		for (String option : options) {
			command.add(option);
		}
		process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		String line = reader.readLine();
		if (line == null || !line.startsWith("PORT ")) {
			process.destroy();
			throw new IOException("stand-in web service did not start: " + line);
		}
		this.port = Integer.parseInt(line.substring(5).trim());
	}

	public String getBaseUrl() {
		return "http://localhost:" + port + "/";
	}

	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
