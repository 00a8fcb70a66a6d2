package app.anni.effect;

/**
 * A sound, by the name that the server build knows it under: the raw name on 1.8 builds (such as
 * random.orb), the registry key on later ones (such as entity.experience_orb.pickup).
 */
public class SoundData {

	private final String name;

	public SoundData(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
