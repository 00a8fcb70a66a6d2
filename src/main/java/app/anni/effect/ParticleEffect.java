package app.anni.effect;

/**
 * A particle effect, by the name of its EnumParticle constant (such as FLAME).
 */
public class ParticleEffect {

	private final String name;

	public ParticleEffect(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
