import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MusicPlayer {
	GameState2 owner;
	private String tracks[][] = {        
			{"/snd/11.mid","audio/midi"},
	};
	Player players[] = new Player[tracks.length];
	int pendingTrack;
	/**
	 * -10 marks "volume never set"; the first play applies 80 to the player instead, then switches
	 * to 80 for later plays.
	 */
	int volume = -10;
	int currentTrack = -1;
	boolean looping;
	
	public MusicPlayer(GameState2 owner) {
		// загрузка аудио файлов из ресурсов
		loadPlayers();
		this.owner = owner;
	}
	
	void loadPlayers() {
		try {
    		// цикл загрузки аудио файлов
            for(int i=0; i < tracks.length ; i++) {
    		// A track that fails to load stays null; stopAll skips it, but play on it throws.
    		try {
            // функция создания аудио
				players[i] = Manager.createPlayer(getClass().getResourceAsStream(tracks[i][0]), tracks[i][0+1]);
            	
			} catch (Exception e) {}
           }
    	   } catch (Exception e) { e.printStackTrace(); }
	}
	
	void play(int trackNumber, boolean looping) {
		if (trackNumber<0) return;
		try {
			stopAll();
			currentTrack = trackNumber;
			this.looping = looping;
			// trackNumber is 1-based: track 1 uses players[0], so 0 passes the guard above and
			// fails here with an out-of-bounds index, which the catch below only prints.
			players[trackNumber-1].prefetch();
			((VolumeControl) players[trackNumber-1].getControl("VolumeControl")).setLevel(volume == -10 ? 80 : volume);
			// громкость по умолчанию для следующих воспроизведений
			if (volume == -10) setVolume(80);
			
			// колличество повторов или колличество воспроизведения
			if(looping) players[trackNumber-1].setLoopCount(-1);
			else players[trackNumber-1].setLoopCount(1);
			// собственно воспроизведение
			players[trackNumber-1].start();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
	void stopAll() {
		try {
             // Until a track has played, nothing is started, so stopping is skipped; one exception
             // stops the loop, leaving later players running.
             if (currentTrack<0) return;             
             for(int i=0; i < players.length ; i++) {
             if(players[i]!=null){
            	 // Остановка воспроизведения
            	 players[i].stop();
            	 // Освобождение ресурсов аудио потока
            	 players[i].deallocate();
             }
		 
            }
		 
	   	   } catch (Exception e) { e.printStackTrace(); }
	}
	
	void setVolume(int volume) {
		 // метод для функции громкости звука
		this.volume = volume;
	}
	
	
	
}
